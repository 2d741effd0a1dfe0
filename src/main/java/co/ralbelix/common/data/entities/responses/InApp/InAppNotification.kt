package co.ralbelix.common.data.entities.responses.InApp

/**
 * The in-app notification part of a pushed message; no part of it is read yet.
 */
class InAppNotification
