package p.haeg.adcore

/** The backend refused the SDK (inactive key or quota): the SDK stops. */
class FatalSdkException(message: String) : Exception(message)
