/*
 * Builds a Material bottom sheet whose content is a vertical list of image-and-text rows. The
 * companion's build inflates one row per item into a LinearLayout and hands it to the fragment,
 * whose onCreateView returns that view. A row with a listener runs it and then dismisses the
 * sheet.
 */
package com.belravel.nba.mobile.video.ima

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.squareup.picasso.Picasso
import com.belravel.nba.mobileapp.R

/**
 * The default null layout gives the no-argument constructor with which the framework recreates the
 * fragment (rotation, process restore); the rows are not kept, so a recreated sheet is empty.
 */
class BottomSheetDialog(val layout: View? = null) : BottomSheetDialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return layout
    }

    /**
     * Each secondary constructor fills only one image source: the resource ones leave imageUri
     * null, and the Uri one sets imageRes to 0, which build reads as no resource.
     */
    data class ListItem private constructor(val imageRes: Int, val imageUri: Uri?, val text: String, val tint: Int = 0, val onClick: View.OnClickListener?) {
        constructor(c: Context, imageRes: Int, text: Int, tint: Int = 0, onClick: View.OnClickListener?) : this(imageRes, null, c.getString(text), tint, onClick)
        constructor(c: Context, imageRes: Int, text: String, tint: Int = 0, onClick: View.OnClickListener?) : this(imageRes, null, text, tint, onClick)
        constructor(imageUri: Uri, text: String, tint: Int = 0, onClick: View.OnClickListener? = null) : this(0, imageUri, text, tint, onClick)
    }

    companion object {
        fun build(c: Context, items: Iterable<ListItem>): BottomSheetDialog {
            val inflater = LayoutInflater.from(c)
            val layout = LinearLayout(c).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                orientation = LinearLayout.VERTICAL
                isClickable = true
                isFocusable = true
            }

            // The dialog is created before the rows so each click lambda can capture it and
            // dismiss it.
            val dialog = BottomSheetDialog(layout)

            for (item in items) {
                // The row is inflated against the layout so its layout params resolve, but not
                // attached; addView below attaches it.
                val v = inflater.inflate(R.layout.image_text_list_item, layout, false)

                val imageView = v.findViewById<ImageView>(R.id.image)!!
                // A nonzero resource wins over the Uri; with neither, the image view keeps its
                // inflated state.
                if (item.imageRes != 0) {
                    imageView.setImageResource(item.imageRes)
                } else if (item.imageUri != null) {
                    Picasso.get().load(item.imageUri).into(imageView)
                }
                // A tint of 0 means no filter.
                if (item.tint != 0) {
                    imageView.setColorFilter(item.tint)
                }
                v.findViewById<TextView>(R.id.text)!!.text = item.text
                // Rows without a listener get no click handler and never dismiss the sheet.
                if (item.onClick != null) {
                    v.setOnClickListener {
                        item.onClick.onClick(it)
                        dialog.dismiss()
                    }
                }

                layout.addView(v)
            }

            return dialog
        }
    }
}
