package com.evvinor.editor

import android.view.View
import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val sizeFile = File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "textSize.txt")

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun editorSize(activity: MainActivity) = activity.findViewById<EditText>(R.id.editText).textSize

    @Test
    fun startCreatesTheSizeFileAndAppliesTheSavedSize() {
        val activity = start()
        for (id in listOf(R.id.textView, R.id.textView2, R.id.editText, R.id.seekbar, R.id.button2, R.id.button3)) {
            assertNotNull(activity.findViewById<View>(id))
        }
        assertEquals("18", sizeFile.readText())
        sizeFile.writeText("30")
        assertEquals(30f, editorSize(start()))
        sizeFile.writeText("large")
        assertEquals(18f, editorSize(start()))
    }
}
