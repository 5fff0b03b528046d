package com.ixdalio.rx.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixdalio.qx.R
import com.ixdalio.rx.fragment.UserFragment
import com.ixdalio.rx.network.Network
import com.ixdalio.rx.network.document.ApiDocument
import com.ixdalio.rx.network.document.DocumentColumn
import com.ixdalio.rx.utils.ToastUtils
import com.ixdalio.rx.utils.UserManager

/** The magazine document columns; a column opens its document list. */
class MagazineActivity : AppCompatActivity() {
    private val columns = ArrayList<Any?>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_magazine)
        val toolbar = findViewById<Toolbar>(R.id.magazine_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener { finish() }
        setTitle(R.string.magazine_title)
        val adapter = UserFragment.Adapter(columns)
        val list = findViewById<RecyclerView>(R.id.magazine_list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        ApiDocument.getColumns(UserManager.getLoginName(this), "magazine", object : Network.OnResponseListListener<DocumentColumn> {
            override fun onSuccess(list: List<DocumentColumn>?) {
                columns.clear()
                list?.let { columns.addAll(it) }
                adapter.notifyDataSetChanged()
            }

            override fun onFailure(status: Int, message: String) = onError(message)

            override fun onError(message: String) {
                ToastUtils.showToast(this@MagazineActivity, message)
            }
        })
    }
}
