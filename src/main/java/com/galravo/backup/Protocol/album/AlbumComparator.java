/*
 * Orders albums by the numeric value of their type, highest first; the stored owning request plays
 * no part in the comparison.
 */
package com.galravo.backup.Protocol.album;

import com.galravo.backup.AppData.Albums.Album;

import java.util.Comparator;

class AlbumComparator implements Comparator<Album>
{
	final GetAlbumsRequest owner;

	AlbumComparator(GetAlbumsRequest getalbumsrequest)
	{
		owner = getalbumsrequest;
	}

	@Override
	public int compare(Album album, Album album1)
	{
		// The ascending three-way result is negated, so type values 3 and 1 give -1 and 3 sorts
		// first.
		return (album.getType().getValue() < album1.getType().getValue() ? -1 : album.getType().getValue() != album1.getType().getValue() ? 1 : 0) * -1;
    }
}
