/*
 * FileProvider subclass that adds no behaviour; all file sharing comes from FileProvider.
 */
package com.lannotro.hero3;

import androidx.core.content.FileProvider;

public class ShareFileProvider extends FileProvider {
}
