package com.garlano.mytunercustomplayer.exoplayer.exceptions

/**
 * Thrown for a stream whose content type (a media3 C.CONTENT_TYPE_*) this player cannot build.
 */
class UnsupportedStreamTypeException(val exoplayerContentType: Int) :
    IllegalArgumentException("Unsupported stream content type $exoplayerContentType")
