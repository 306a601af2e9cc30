/*
 * Holds the id, title, subtitle and artwork link displayed for one item.
 */
package com.garlano.ituner.media.service2.session.mapping

data class MediaServiceDisplayPlayable(
    val mediaId: MediaServiceMediaId,
    val title: String,
    val subtitle: String,
    val artworkUrl: String
)
