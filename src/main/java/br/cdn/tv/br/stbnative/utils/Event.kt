package br.cdn.tv.br.stbnative.utils

/** A key press, posted on the event bus for the player. */
class Event(val keyCode: Int)
