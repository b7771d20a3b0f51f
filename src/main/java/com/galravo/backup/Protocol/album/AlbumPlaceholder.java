/*
 * Declares an empty package-private class with no members.
 */
package com.galravo.backup.Protocol.album;

class AlbumPlaceholder {}
