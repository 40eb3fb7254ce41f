/*
 * Adds nothing to androidx FileProvider; it only gives that provider its own class name.
 */
package ai.meltabex.android

import androidx.core.content.FileProvider

class KycFilesProvider : FileProvider()
