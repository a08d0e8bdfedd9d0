package com.EvriTia.BdBuzz.download;

/**
 * Empty type, used only as the holder constructor's unused parameter type.
 */
class ViewHolderTag {
}
