/*
 * The two outcomes a backend result can report.
 */
package br.cdn.tv.br.stbnative.utils

enum class Status {
    SUCCESS,
    ERROR,
}
