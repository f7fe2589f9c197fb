package com.evvinor.editor

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.menu.MenuBuilder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileNotFoundException
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * Stands for Android's document provider: content://docs/NAME is the file NAME in its folder.
     * Like Android's, it opens only documents that exist; the picker creates them.
     */
    class Documents : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf(uri.lastPathSegment)) }
        /**
         * A missing file throws FileNotFoundException, which is how a deleted document makes
         * Overwrite fail.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(document(uri).takeIf { it.exists() } ?: throw FileNotFoundException("$uri"),
                ParcelFileDescriptor.parseMode(mode))
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
    }

    private val app = RuntimeEnvironment.getApplication()
    /**
     * The activity keeps the text size here as plain decimal text, and tests write it directly to
     * set what the next start applies.
     */
    private val sizeFile = File(app.getExternalFilesDir(null), "textSize.txt")

    /**
     * setup() runs the activity through resume, so its views exist and the saved size is applied
     * before a test reads them.
     */
    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun <T : View> MainActivity.view(id: Int) = findViewById<T>(id)

    /** Chooses the item with this id from the menu that MainActivity inflates. */
    private fun MainActivity.select(id: Int) {
        val menu = MenuBuilder(this)
        // Inflating into a fresh MenuBuilder is what lets findItem find the id.
        onCreateOptionsMenu(menu)
        onOptionsItemSelected(menu.findItem(id))
    }

    /** Answers the picker that the last menu item started, as Android's would, with this URI. */
    private fun MainActivity.pick(action: String, uri: Uri): Intent {
        // Reading the next started activity removes it from the shadow's queue, so each pick
        // answers exactly one earlier select.
        val started = shadowOf(this).nextStartedActivityForResult
        assertEquals(action, started.intent.action)
        // The file is made before answering because Documents opens only files that already exist.
        if (action == Intent.ACTION_CREATE_DOCUMENT) document(uri).createNewFile()
        shadowOf(this).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(uri))
        return started.intent
    }

    /** Chooses Overwrite and answers its confirm with this button. */
    private fun MainActivity.overwrite(button: Int) {
        select(R.id.action_replace)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        // Idling runs what the click posted to the main looper, so the write or the error dialog
        // exists before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Reads the latest dialog, which after a failed overwrite is the error dialog rather than the
     * confirm.
     */
    private fun message() = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString()

    @Test
    fun startCreatesTheSizeFileAndAppliesTheSavedSize() {
        val activity = start()
        for (id in listOf(R.id.textView, R.id.textView2, R.id.editText, R.id.seekbar, R.id.button2, R.id.button3)) {
            assertNotNull(activity.view<View>(id))
        }
        // The first start finds no size file and writes 18.
        assertEquals("18", sizeFile.readText())
        sizeFile.writeText("30")
        assertEquals(30f, start().view<EditText>(R.id.editText).textSize)
        sizeFile.writeText("large")
        // A saved value that is not a number makes the start fall back to 18.
        assertEquals(18f, start().view<EditText>(R.id.editText).textSize)
    }

    @Test
    fun sizeControlsShowApplyAndReturn() {
        val activity = start()
        val controls = listOf(R.id.seekbar, R.id.button2, R.id.button3).map { activity.view<View>(it) }
        val label = activity.view<TextView>(R.id.textView)
        activity.select(R.id.action_size)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE), controls.map { it.visibility })
        // The change applies at once, to both the label and the editor, before anything is saved.
        activity.view<SeekBar>(R.id.seekbar).progress = 40
        assertEquals("40", label.text.toString())
        assertEquals(40f, activity.view<EditText>(R.id.editText).textSize)
        // button3 saves 40, hides the controls and puts the file label back.
        activity.view<View>(R.id.button3).performClick()
        assertEquals("40", sizeFile.readText())
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), controls.map { it.visibility })
        assertEquals(app.getString(R.string.file), label.text.toString())

        activity.select(R.id.action_size)
        activity.view<SeekBar>(R.id.seekbar).progress = 50
        // button2 hides the controls without writing, so the file keeps 40 and a new start applies
        // 40, not 50.
        activity.view<View>(R.id.button2).performClick()
        assertEquals("40", sizeFile.readText())
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), controls.map { it.visibility })
        assertEquals(40f, start().view<EditText>(R.id.editText).textSize)
    }

    @Test
    fun saveAsWritesTheTextToTheChosenDocument() {
        Robolectric.setupContentProvider(Documents::class.java, "docs")
        val activity = start()
        activity.view<EditText>(R.id.editText).setText("first line\nsecond line")
        activity.select(R.id.action_save)
        val intent = activity.pick(Intent.ACTION_CREATE_DOCUMENT, Uri.parse("content://docs/note.txt"))
        // The suggested title is today's date in LocalDate's ISO form followed by .txt.
        assertEquals("${LocalDate.now()}.txt", intent.getStringExtra(Intent.EXTRA_TITLE))
        assertEquals("first line\nsecond line", document(Uri.parse("content://docs/note.txt")).readText())
        // The label shows the display name returned by Documents.query.
        assertEquals("note.txt", activity.view<TextView>(R.id.textView2).text.toString())
    }

    @Test
    fun openLoadsTheDocument() {
        val file = File(app.cacheDir, "old.txt").apply { writeText("a\r\nb\n") }
        val activity = start()
        activity.select(R.id.action_open)
        activity.pick(Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(file))
        // "a\r\nb\n" loads as "a\nb": the CRLF becomes LF and the final newline is dropped.
        assertEquals("a\nb", activity.view<EditText>(R.id.editText).text.toString())
        assertEquals("old.txt", activity.view<TextView>(R.id.textView2).text.toString())

        // A document that can't be read leaves the text, the name and the document to overwrite.
        activity.select(R.id.action_open)
        // gone.txt was never created, so opening it fails.
        activity.pick(Intent.ACTION_OPEN_DOCUMENT, Uri.fromFile(File(app.cacheDir, "gone.txt")))
        assertEquals("a\nb", activity.view<EditText>(R.id.editText).text.toString())
        assertEquals("old.txt", activity.view<TextView>(R.id.textView2).text.toString())
        // Confirming writes to old.txt, which shows the failed open kept old.txt as the document
        // to overwrite.
        activity.overwrite(DialogInterface.BUTTON_POSITIVE)
        assertEquals("a\nb", file.readText())
        assertFalse(File(app.cacheDir, "gone.txt").exists())
    }

    @Test
    fun clearEmptiesTheEditorAndTheName() {
        val activity = start()
        activity.view<EditText>(R.id.editText).setText("text")
        activity.view<TextView>(R.id.textView2).text = "old.txt"
        activity.select(R.id.action_clear)
        assertEquals("", activity.view<EditText>(R.id.editText).text.toString())
        assertEquals("", activity.view<TextView>(R.id.textView2).text.toString())
    }

    @Test
    fun overwriteReplacesTheWholeLastDocumentAfterTheConfirm() {
        Robolectric.setupContentProvider(Documents::class.java, "docs")
        val uri = Uri.parse("content://docs/note.txt")
        val activity = start()
        val editor = activity.view<EditText>(R.id.editText)
        editor.setText("first line\nsecond line")
        // With no document saved yet, Overwrite shows the error and creates no file.
        activity.overwrite(DialogInterface.BUTTON_POSITIVE)
        assertEquals(app.getString(R.string.overwrite_error), message())
        assertFalse(document(uri).exists())

        activity.select(R.id.action_save)
        activity.pick(Intent.ACTION_CREATE_DOCUMENT, uri)
        editor.setText("changed")
        // Cancelling leaves the 22-character text in place.
        activity.overwrite(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("first line\nsecond line", document(uri).readText())
        activity.overwrite(DialogInterface.BUTTON_POSITIVE)
        // The 7-character "changed" leaves no tail of the longer old text, so the write replaces
        // the whole file.
        assertEquals("changed", document(uri).readText())

        // A document deleted since it was saved gives the error.
        document(uri).delete()
        activity.overwrite(DialogInterface.BUTTON_POSITIVE)
        assertEquals(app.getString(R.string.overwrite_error), message())
    }
}

/**
 * Used by both Documents and the assertions; the !! throws if the URI has no path segment.
 */
private fun document(uri: Uri) = File(RuntimeEnvironment.getApplication().cacheDir, uri.lastPathSegment!!)
