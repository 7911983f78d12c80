package com.drabedex.android.poetry.net;

/**
 * Only constructed (TestPageGridViewAdapter) and passed on to MyGridViewItem, which loads its
 * images itself; no member is called.
 */
public class AsyncImageBitmapLoader {
}
