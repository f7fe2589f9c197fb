/*
 * A single-screen plain-text editor. Text typed into an EditText can be written to a new document
 * chosen in the system create-document picker, loaded from a document chosen in the open-document
 * picker, or written back over the last saved or opened document after a confirmation dialog. Menu
 * selections start the pickers with a request code, and onActivityResult uses that code to decide
 * whether to write or read the returned Uri. docUri and fileNameView change only after that write
 * or read succeeds, and the replace action depends on docUri. A seek bar shown from the menu sets
 * the editor's text size, and the save button stores it in a file that onCreate reads back.
 */
package com.evvinor.editor

import android.content.ContentValues.TAG
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.OpenableColumns
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

import java.io.BufferedReader
import java.io.File
import java.io.InputStreamReader
import java.nio.charset.Charset
import java.time.LocalDate

class MainActivity : AppCompatActivity() {
    private lateinit var labelView: TextView
    private lateinit var fileNameView: TextView
    private lateinit var editor: EditText
    /**
     * Holds the document most recently saved or opened successfully. It stays null until then, and
     * while it is null, replace shows the overwrite error instead of writing.
     */
    private var docUri: Uri? = null
    /**
     * Applied through EditText.textSize, which treats the value as scaled pixels. It stays 18 when
     * the size file is new or its content does not parse.
     */
    private var textSize: Int = 18

    /**
     * The request codes that onActivityResult matches to tell a create result from an open result.
     */
    companion object {
        private const val CREATE_REQUEST_CODE = 1
        private const val OPEN_REQUEST_CODE = 2
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        labelView = findViewById(R.id.textView)
        fileNameView = findViewById(R.id.textView2)
        editor = findViewById(R.id.editText)
        // The chosen text size is kept in a small file in the app's external files dir
        val textSizeFile = File(getExternalFilesDir(null), "textSize.txt")
        if(!textSizeFile.exists()) {
            textSizeFile.writeText("18")
        } else {
            try {
                // readText keeps any trailing newline, so "24" parses to 24 but "24\n" or an empty
                // file throws NumberFormatException. That exception is swallowed and textSize
                // stays 18.
                textSize = textSizeFile.readText(Charset.defaultCharset()).toInt()
            } catch (_: Exception) {}
            editor.textSize = textSize.toFloat()
        }
        val seekBar = findViewById<SeekBar>(R.id.seekbar)
        // SeekBar.min needs API 26, so on older devices the bar keeps the range from the layout
        // and its progress is not set here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBar.min = 12
            seekBar.max = 96
            seekBar.progress = textSize
        }
        // The listener is attached after the progress is set above, so that starting value does
        // not call onProgressChanged and does not change the label.
        seekBar.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(
                seekBar: SeekBar,
                progress: Int,
                fromUser: Boolean
            ) {
                // labelView shows the current size; textSize keeps it for the save button.
                labelView.text = progress.toString()
                textSize = progress
                editor.textSize = progress.toFloat()
            }
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        findViewById<Button>(R.id.button2).setOnClickListener {
            // Return hides the controls without writing, but the size already applied to the
            // editor stays for this session.
            findViewById<Button>(R.id.button2).visibility = View.INVISIBLE
            findViewById<Button>(R.id.button3).visibility = View.INVISIBLE
            seekBar.visibility = View.INVISIBLE
            labelView.text = getString(R.string.file)
        }
        // The file keeps only the number as text, so the parse in onCreate reads it back directly.
        findViewById<Button>(R.id.button3).setOnClickListener {
            // Writes the size that the seek bar last set, or the one read at start.
            textSizeFile.writeText(textSize.toString())
            findViewById<Button>(R.id.button2).visibility = View.INVISIBLE
            findViewById<Button>(R.id.button3).visibility = View.INVISIBLE
            seekBar.visibility = View.INVISIBLE
            labelView.text = getString(R.string.file)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    /**
     * Each handled item returns true so the menu stops there, and any other id goes to the
     * superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem) = when (item.itemId) {
        R.id.action_save -> {
            val intent = Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "*/*"
                // LocalDate needs API 26, so the suggested title is the yyyy-MM-dd date plus .txt,
                // or memo.txt on older devices.
                val date = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    LocalDate.now().toString()
                } else {
                    "memo"
                }
                putExtra(Intent.EXTRA_TITLE, "$date.txt")
            }
            // The chosen Uri comes back in onActivityResult under CREATE_REQUEST_CODE, where the
            // text is written.
            startActivityForResult(intent, CREATE_REQUEST_CODE)
            true
        }
        R.id.action_replace -> {
            AlertDialog.Builder(this)
                .setMessage(getString(R.string.are_you_sure))
                .setPositiveButton("OK") {_, _ ->
                    if (docUri != null) {
                        try {
                            // Mode "wt" truncates first, so replacing a long document with shorter
                            // text leaves no old bytes at the end. The text is written as UTF-8,
                            // which is Kotlin's toByteArray default.
                            contentResolver.openOutputStream(docUri!!, "wt")?.apply {
                                write(editor.text.toString().toByteArray())
                                close()
                            }
                        } catch (_: Exception) {
                            // e.g. the document was deleted since it was saved or opened
                            AlertDialog.Builder(this)
                                .setMessage(getString(R.string.overwrite_error))
                                .setPositiveButton("OK") { _, _ ->
                                }
                                .show()
                        }
                    } else {
                        // This branch runs when nothing has been saved or opened successfully in
                        // this activity instance yet.
                        AlertDialog.Builder(this)
                            .setMessage(getString(R.string.overwrite_error))
                            .setPositiveButton("OK") { _, _ ->
                            }
                            .show()
                    }
                }
                .setNegativeButton("No") {_, _ ->
                }
                .show()
            true
        }
        R.id.action_open -> {
            val intent = Intent(Intent.ACTION_OPEN_DOCUMENT).apply {
                addCategory(Intent.CATEGORY_OPENABLE)
                type = "*/*"
            }
            startActivityForResult(intent, OPEN_REQUEST_CODE)
            true
        }
        // Clearing leaves docUri as it is, so a later replace still overwrites the last saved or
        // opened document with the now empty text.
        R.id.action_clear -> {
            fileNameView.text = ""
            editor.text.clear()
            true
        }
        // These controls stay visible until either the return button or the save button hides
        // them.
        R.id.action_size -> {
            findViewById<Button>(R.id.button2).visibility = View.VISIBLE
            findViewById<Button>(R.id.button3).visibility = View.VISIBLE
            findViewById<SeekBar>(R.id.seekbar).visibility = View.VISIBLE
            true
        }
        else -> {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        // resultCode is not checked. A result with no Intent or no Uri skips both branches and
        // changes nothing.
        when(requestCode) {
            CREATE_REQUEST_CODE -> if (resultData != null) {
                resultData.data?.also { uri ->
                    Log.i(TAG, "Uri: $uri")

                    try {
                        // A write failure leaves docUri and the name as they were.
                        contentResolver.openOutputStream(uri)?.apply {
                            // The editor text goes out as UTF-8 bytes. openOutputStream uses its
                            // default mode, so the picker's newly created document receives the
                            // whole text.
                            write(editor.text.toString().toByteArray())
                            close()
                        }
                    } catch (_: Exception) { return }

                    // This line is reached only when the write did not throw, so replace then
                    // targets this new document.
                    docUri = uri

                    // Resolve the file name shown in fileNameView
                    val name = uri.scheme?.let { scheme ->
                        when(scheme) {
                            "content" -> {
                                // Only the display name column is requested. A null cursor or an
                                // empty cursor makes name null.
                                val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
                                applicationContext.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                                    if (cursor.moveToFirst()) {
                                        cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
                                    } else {
                                        null
                                    }
                                }
                            }
                            "file" -> {
                                // For a file Uri, the name is the last segment of its path.
                                File(uri.path!!).name
                            }
                            else -> {
                                null
                            }
                        }
                    }

                    // When no name was found, a null here shows as empty text.
                    fileNameView.text = name
                }
            }
            OPEN_REQUEST_CODE -> if (resultData != null) {
                resultData.data?.also { uri ->
                    try {
                        // A null stream makes the reader throw, which is caught, leaving the
                        // editor text, docUri and the name unchanged.
                        contentResolver.openInputStream(uri).use {
                            // InputStreamReader decodes with the platform default charset.
                            val reader = BufferedReader(InputStreamReader(it))
                            var line: String?
                            val buffer = StringBuilder()
                            // readLine drops the line terminators and each line is given back one
                            // \n. For example, "a\r\nb" becomes "a\nb\n", and removeSuffix then
                            // leaves "a\nb". A file ending in a newline loses that final newline,
                            // so "a\n" loads as "a".
                            while (reader.readLine().also { i -> line = i } != null) {
                                buffer.append("$line\n")
                            }
                            editor.setText(buffer.toString().removeSuffix("\n"))
                        }
                    } catch (_: Exception) { return }

                    // Set only after the read succeeded, so replace then overwrites the document
                    // that was opened.
                    docUri = uri

                    // Resolve the file name shown in fileNameView
                    val name = uri.scheme?.let {
                        // The same scheme lookup as in the create branch: content Uris are
                        // queried, file Uris use the path name, and any other scheme gives null.
                        when(it) {
                            "content" -> {
                                val projection = arrayOf(OpenableColumns.DISPLAY_NAME)
                                applicationContext.contentResolver.query(uri, projection, null, null, null)?.use { cursor ->
                                    if (cursor.moveToFirst()) {
                                        cursor.getString(cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
                                    } else {
                                        null
                                    }
                                }
                            }
                            "file" -> {
                                File(uri.path!!).name
                            }
                            else -> {
                                null
                            }
                        }
                    }

                    fileNameView.text = name
                }
            }
        }
    }
}
