package co.ralbelix.driver.presentation.presenters
