/*
 * Shows a PDF guide from the external cache directory, downloading it first when it is not there.
 * The download runs on a plain thread while a loading dialog covers the screen; the PDF view is
 * loaded and the dialog dismissed back on the UI thread. Only loadingDialog and file are shared
 * across the threads, and both are set before the thread starts.
 */
package com.brasalor.newdogneck.activity

import android.os.Bundle

import androidx.appcompat.widget.Toolbar

import com.github.barteksc.pdfviewer.PDFView
import com.brasalor.newdogneck.R
import com.brasalor.newdogneck.expansion.myLog
import com.brasalor.newdogneck.expansion.showToast
import com.brasalor.newdogneck.view.LoadingDialog

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.URL
import java.net.URLConnection

class PdfActivity:BaseActivity() {
    private lateinit var loadingDialog: LoadingDialog
    override fun setLayout(): Int {
        return R.layout.activity_pdf
    }

    override fun create(savedInstanceState: Bundle?) {
        initToolbar()

        val fileName = "Guide_geolocalisation_Canicom_GPS.pdf"
        // The cached copy is reused on later visits, so the network is used only while the file is
        // missing.
        val file = File("${externalCacheDir?.absolutePath}${File.separator}$fileName")
        if(file.exists()){
            findViewById<PDFView>(R.id.pdfView).fromFile(file)
                .swipeHorizontal(false)
                .enableDoubletap(true)
                .defaultPage(0)
                .load()
        }else{
            loadingDialog = LoadingDialog(this)
            loadingDialog.show()
            val fileUrl = "https://www.guides.example/img/cms/Guides/Localisation/$fileName"
            Thread {
                try {
                    val url = URL(fileUrl)
                    val conn: URLConnection = url.openConnection()
                    // Both timeouts are one minute (1000 ms × 60).
                    conn.connectTimeout = 1000 * 60
                    conn.readTimeout = 1000 * 60
                    val ips: InputStream = conn.getInputStream()
                    // Created only after the connection has returned its stream, so a failed
                    // connect leaves no empty file behind.
                    file.createNewFile()
                    myLog("file path==${file.absolutePath}")
                    val fos = FileOutputStream(file)
                    val buf = ByteArray(8192)
                    var len = 0
                    // Copies in 8 KB chunks; read returns -1 at end of stream, and the last chunk
                    // may hold fewer than 8192 bytes, so only len bytes are written.
                    while (ips.read(buf).also { len = it } != -1) {
                        myLog("len == $len")
                        fos.write(buf, 0, len)
                    }
                    fos.flush()
                    ips.close()
                    fos.close()
                    // Views may only be touched on the UI thread, so loading and dismissal are
                    // posted back to it.
                    runOnUiThread {
                        findViewById<PDFView>(R.id.pdfView).fromFile(file)
                            .swipeHorizontal(false)
                            .enableDoubletap(true)
                            .defaultPage(0)
                            .load()
                        loadingDialog.dismiss()
                    }
                } catch (e: IOException) {
                    // A failed or partial download is not kept, so the next visit downloads again.
                    file.delete()
                    runOnUiThread {
                        loadingDialog.dismiss()
                        showToast(R.string.connect_fail)
                    }
                }
            }.start()
        }
    }

    override fun setListener() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
    }

    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.mipmap.fanhui)
    }
}
