package com.mirafen.adapp.ui.screens

/**
 * Being private, this enum is usable only inside this file.
 */
private enum class ConfirmKind { SUBMIT, ABANDON }
