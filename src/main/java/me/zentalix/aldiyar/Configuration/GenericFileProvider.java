/*
 * Subclasses the support-library FileProvider without adding any behavior.
 */
package me.zentalix.aldiyar.Configuration;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
