/*
 * Orders recordings by name in descending order by negating String.compareTo, so "b" sorts before
 * "a". Both arguments must be FileInfo, or the cast throws ClassCastException.
 */
package com.dalnevio.spyrec;

import com.dalnevio.spyrec.file.FileInfo;

import java.util.Comparator;

class ReverseNameComparator implements Comparator {

    final PlayerActivity activity;

    ReverseNameComparator(PlayerActivity playerActivity) {
        activity = playerActivity;
    }

    public int compareNamesReversed(FileInfo fileA, FileInfo fileB) {
        return -(fileA.name.compareTo(fileB.name));
    }

    @Override
    public int compare(Object objectA, Object objectB) {
        return compareNamesReversed((FileInfo) objectA, (FileInfo) objectB);
    }
}
