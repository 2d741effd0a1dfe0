package co.ralbelix.driver.domain.models.State

class States(val states: ArrayList<State>)
