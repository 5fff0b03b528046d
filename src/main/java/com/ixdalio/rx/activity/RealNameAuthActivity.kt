/*
 * Collects a real name and an ID card number, checks them locally, then passes them to
 * FaceKit.realNameAuth and closes with result code 17 once that reports success. Two TextWatchers
 * copy the trimmed text of each field into name and idCard on every change. goToFacePick reads
 * only those two fields, never the views. Values passed in the "realName" and "idCard" extras
 * prefill both fields and show a hint.
 */
package com.ixdalio.rx.activity

import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.ixdalio.qx.R
import com.ixdalio.rx.base.BaseActivity
import com.ixdalio.rx.face.FaceKit
import org.jetbrains.anko.backgroundColor

class RealNameAuthActivity : BaseActivity() {
    /**
     * Trimmed copy of the name field; it stays empty until the user types or the field is
     * prefilled.
     */
    private var name = ""
    private var idCard = ""
    override fun getLayoutId(): Int {
        return R.layout.activity_real_name_auth
    }

    override fun initTitleBar() {
    }

    override fun initSubView() {
    }

    override fun initData() {
        commonTitleTv?.text = getText(R.string.real_name_auth)
        val decoration = window.decorView
        decoration.backgroundColor = ContextCompat.getColor(this, R.color.background)

        // The watchers must be attached before the prefill below, because setText fires
        // onTextChanged, and that is what copies the prefilled values into name and idCard.
        initRealNameWatcher()
        initIdWatcher()

        val nextButton = findViewById<AppCompatButton>(R.id.realNameNextButton)
        nextButton.setOnClickListener { goToFacePick() }


        val realNameExtra = intent.getStringExtra("realName")
        val idCardExtra = intent.getStringExtra("idCard")
        // Prefills only when both extras are present and non-empty; if only one is given, both
        // fields stay blank.
        if (realNameExtra != null && realNameExtra.isNotEmpty() && idCardExtra != null && idCardExtra.isNotEmpty()) {
            val realNameLabel = findViewById<AppCompatEditText>(R.id.realName)
            realNameLabel.setText(realNameExtra)

            val idLabel = findViewById<AppCompatEditText>(R.id.realNameId)
            idLabel.setText(idCardExtra)

            val hit = findViewById<AppCompatTextView>(R.id.realNameAutoFillHit)
            hit.visibility = View.VISIBLE

        }
    }

    private fun initRealNameWatcher() {
        val realName = findViewById<AppCompatEditText>(R.id.realName)
        realName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // The text is trimmed, so a field holding only spaces counts as empty in
                // goToFacePick.
                name = p0.toString().trim()
            }
        })
    }

    private fun initIdWatcher() {
        val id = findViewById<AppCompatEditText>(R.id.realNameId)
        id.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {

            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                idCard = p0.toString().trim()
            }
        })


    }

    /**
     * Checks run in this order: name, then ID, then ID length. The first one that fails shows its
     * toast and stops.
     */
    private fun goToFacePick() {
        if (name.isNotEmpty() && name != "") {
            if (idCard.isNotEmpty() && idCard != "") {
                // Only a minimum length is checked: 17 characters are rejected, while 18 or more
                // go on to FaceKit.
                if (idCard.length < 18) {
                    Toast.makeText(this, getText(R.string.please_input_right_id_card), Toast.LENGTH_SHORT).show()
                    return
                }
                Log.d(RealNameAuthActivity::class.simpleName, "starting real name auth")
                FaceKit.realNameAuth(this, name, idCard) {
                    // On a false result nothing is shown and the screen stays open for another
                    // try.
                    if (it) {
                        Toast.makeText(this, getText(R.string.auth_success), Toast.LENGTH_SHORT).show()
                        // 17 is the result code the calling screen receives when the check passes.
                        setResult(17)
                        finish()
                    }
                }
            } else {
                Toast.makeText(this, getText(R.string.please_fill_id), Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, getText(R.string.please_fill_name), Toast.LENGTH_SHORT).show()
        }
    }


}
