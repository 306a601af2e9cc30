package p.haeg.adcore

/** The publisher's integration lacks what the SDK needs for this ad (a listener, a supported network). */
class IntegrationException(message: String) : Exception(message)
