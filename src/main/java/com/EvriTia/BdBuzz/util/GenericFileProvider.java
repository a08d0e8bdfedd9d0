/*
 * A FileProvider subclass that adds no behaviour of its own.
 */
package com.EvriTia.BdBuzz.util;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider
{
}
