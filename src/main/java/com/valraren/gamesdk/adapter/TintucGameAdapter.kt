/*
 * Binds a list of Tintuc items into list rows, inflating a new row on each call instead of reusing
 * convertView. The title and subtitle colours switch on whether SharedPrefHelper stores the item's
 * id under a key equal to that id. Only position 0 with a non-empty URL shows an image. The
 * subtitle is a date formatted from the item's publish time.
 */
package com.valraren.gamesdk.adapter

import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.valraren.gamesdk.models.Tintuc
import com.valraren.gamesdk.utils.SharedPrefHelper
import com.valraren.gamesdk.utils.Utils
import com.valraren.splay.R

import java.util.ArrayList

class TintucGameAdapter(private val mContext: Context, private val mListTinTuc: ArrayList<Tintuc>) : BaseAdapter() {
    private val TAG = "TintucGameAdapter"

    override fun getCount(): Int {
        return mListTinTuc.size
    }

    override fun getItem(position: Int): Any? {
        return mListTinTuc[position]
    }

    override fun getItemId(position: Int): Long {
        // All rows share id 0.
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val rowView = inflater.inflate(R.layout.item_tintuc, parent, false)
        val ivUrlimage = rowView.findViewById<ImageView>(R.id.ivUrlimage)
        ivUrlimage.clipToOutline = true

        val tvName = rowView.findViewById<TextView>(R.id.tvName)
        val tvNamefull = rowView.findViewById<TextView>(R.id.tvNamefull)

        // An item is marked when key "12" holds 12 for mId 12; the default 0 means an item with
        // mId 0 always reads as marked.
        if (SharedPrefHelper.readInteger(mContext, "" + mListTinTuc[position].mId, 0) == mListTinTuc[position].mId) {
            tvName.setTextColor(mContext.resources.getColor(R.color.txt_unfocus))
            tvNamefull.setTextColor(mContext.resources.getColor(R.color.tab_unfocus))
        } else {
            tvName.setTextColor(mContext.resources.getColor(R.color.tintuc_unselect))
            tvNamefull.setTextColor(mContext.resources.getColor(R.color.tintuc_unselect))
        }
        val urlImage = mListTinTuc[position].mUrlImage
        Log.i(TAG, "mListKhoahoc.get(i).getUrlImage() = " + mListTinTuc[position].mUrlImage)
        Log.i(TAG, "url = $urlImage")
        // Rows after the first, and a first row without a URL, hide the image entirely.
        if (position == 0 && !TextUtils.isEmpty(mListTinTuc[position].mUrlImage)) {
            ivUrlimage.visibility = View.VISIBLE
            // If the load fails, banner_default is shown instead.
            Glide.with(ivUrlimage.context).load(urlImage).diskCacheStrategy(DiskCacheStrategy.ALL).error(R.drawable.banner_default).centerCrop().into(ivUrlimage)
        } else {
            ivUrlimage.visibility = View.GONE
        }
        tvName.text = mListTinTuc[position].mName
        // The publish value is multiplied by 1000 before formatting, e.g. 1600000 becomes
        // 1600000000.
        tvNamefull.text = Utils.getDateForDetail(mListTinTuc[position].publishDateInt * 1000)
        return rowView
    }
}
