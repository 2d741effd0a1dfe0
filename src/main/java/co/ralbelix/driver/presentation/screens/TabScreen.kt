package co.ralbelix.driver.presentation.screens

import co.ralbelix.common.presentation.screens.BaseScreen

/**
 * A screen shown in, or made of, the main screen's tabs.
 */
interface TabScreen : BaseScreen
