/*
 * An exception that carries only a message, passed straight to Exception.
 */
package com.garlano.mytuner.dataprovider.db.errors

class RadiosDatabaseException(message: String) : Exception(message)
