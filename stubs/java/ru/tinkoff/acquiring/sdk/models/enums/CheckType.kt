// Stand-in for the Tinkoff acquiring SDK's CheckType: how a customer's saved card is checked.
package ru.tinkoff.acquiring.sdk.models.enums

enum class CheckType { NO, HOLD }
