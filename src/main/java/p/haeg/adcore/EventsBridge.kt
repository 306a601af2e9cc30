package p.haeg.adcore

/** Carries what the wrappers find about their ads (verdicts, blocks) back to the SDK and the publisher. */
open class EventsBridge
