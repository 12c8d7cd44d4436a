/*
 * Shows picked media in a grid backed directly by the caller's mutable list, where an entry with
 * an empty path is the add-photo placeholder. A placeholder row gets the take-photo icon and the
 * add callback. A real entry gets a thumbnail from its cut, compressed or original path, plus a
 * delete button. Deleting edits that same list in place, keeps a placeholder at its end, notifies
 * the view and then reports to the delete callback.
 */
package com.galnoza.cloud.adapter

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.vlayout.LayoutHelper
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.galnoza.cloud.R

class GridImageAdapter(
    val context: Context,
    layoutHelper: LayoutHelper,
    private val dataList: MutableList<LocalMedia>
) : BaseAdapter(context, layoutHelper, R.layout.gv_filter_image, dataList.size, 1) {

    /**
     * Receives the row position captured when the row was bound.
     */
    private var mItemClickListener: ((Int) -> Unit)? = null
    private var addItemOnclick: ((String) -> Unit)? = null                          //点击+
    /**
     * Receives the edited live list and the index that was deleted.
     */
    private var mItemDelOnclick: ((List<LocalMedia>, Int) -> Unit)? = null

    /**
     * This is the same list object the adapter edits, so callers see deletions and any appended
     * placeholder.
     */
    val data: List<LocalMedia>  get()= dataList

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val image: ImageView = holder.itemView.findViewById(R.id.mImg)
        val ivDel: ImageView = holder.itemView.findViewById(R.id.mIvDel)
        val bean = dataList[position]

        if (bean.path.isNullOrEmpty()) {
            ivDel.visibility = View.INVISIBLE
            Glide.with(context).load(R.mipmap.ic_take_photo).into(image)

            image.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The callback is checked at click time, so the add callback may be set after
                    // binding.
                    if (addItemOnclick != null) {
                        addItemOnclick!!.invoke("")
                    }
                }

            })
        } else {
            ivDel.visibility = View.VISIBLE
            ivDel.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // The position is read at click time because earlier removals shift rows;
                    // NO_POSITION means the holder is no longer bound.
                    val index: Int = holder.adapterPosition

                    if (index != RecyclerView.NO_POSITION && dataList.size > index) {
                        // The last row is blanked in place rather than removed, which turns it
                        // into the placeholder. For example, deleting C from [A,B,C] leaves
                        // [A,B,""], while deleting A removes it to give [B,C], and the next step
                        // appends a placeholder to give [B,C,""].
                        if (dataList.size - 1 == index) {
                            bean.path = ""
                        } else {
                            dataList.removeAt(index)
                            notifyItemRemoved(index)
                        }
                        // 如果没有占位图片，则添加一新的占位图片
                        if (!TextUtils.isEmpty(dataList[dataList.size - 1].path)) {
                            val localMedia = LocalMedia().apply {
                                fileName = ""
                                path = ""
                            }
                            dataList.add(localMedia)
                        }
                        // Rows are rebound from the deleted index on, because item-click listeners
                        // hold the position from bind time and the later rows have shifted.
                        notifyItemRangeChanged(index, dataList.size)
                        if (mItemDelOnclick != null) {
                            mItemDelOnclick!!.invoke(dataList, index)
                        }
                    }
                }

            })

            // 进行本地文件预览
            val media: LocalMedia? = dataList[position]
            if (media != null && !TextUtils.isEmpty(media.path)) {
                val chooseModel: Int = media.getChooseModel()
                val path: String
                // Whenever isCompressed is true the compressed path wins, so cutPath is used only
                // for a cut entry that was not compressed.
                path = if (media.isCut && !media.isCompressed()) {
                    // 裁剪过
                    media.cutPath
                } else if (media.isCompressed() || media.isCut && media.isCompressed()) {
                    // 压缩过,或者裁剪同时压缩过,以最终压缩过图片为准
                    media.compressPath
                } else {
                    // 原图
                    media.path
                }

                if (chooseModel == PictureMimeType.ofAudio()) {
                    image.setImageResource(R.drawable.picture_audio_placeholder)
                } else {
                    // Only an untouched original that PictureMimeType reports as a content path is
                    // parsed to a Uri; every other path goes to Glide as a string.
                    Glide.with(holder.itemView.context)
                        .load(
                            if (PictureMimeType.isContent(
                                    path
                                ) && !media.isCut && !media.isCompressed()
                            )
                                Uri.parse(path)
                            else path
                        )
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(image)
                }
                // 图片列表点击
                if (mItemClickListener != null) {
                    // The listener is attached only if one was set when binding, so setting it
                    // later affects only rows bound afterwards.
                    image.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            mItemClickListener!!.invoke(position)

                        }

                    })
                }
            }

        }
    }

    /**
     * The count includes the placeholder, since it lives in the same list.
     */
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun getItemViewType(position: Int): Int {
        return 1;
    }

    fun setOnItemClick(onClick: (Int) -> Unit){
        mItemClickListener = onClick
    }

    // 设置+点击事件
    fun setAddOnItemOnclick(onClick: (String) -> Unit) {
        this.addItemOnclick = onClick
    }

    // 设置删除点击事件
    fun setDelOnItemOnclick(onClick: (List<LocalMedia>, Int) -> Unit) {
        mItemDelOnclick = onClick
    }

}
