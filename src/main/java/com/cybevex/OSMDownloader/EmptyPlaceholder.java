/*
 * Declares an empty package-private class with no fields or methods.
 */
package com.cybevex.OSMDownloader;

class EmptyPlaceholder {
}
