package com.appharbr.sdk.configuration.model

/** Whether the installed network SDK's version lies in the range that this SDK version supports. */
enum class AdapterStatus { COMPLETE, VERSION_MISMATCH }
