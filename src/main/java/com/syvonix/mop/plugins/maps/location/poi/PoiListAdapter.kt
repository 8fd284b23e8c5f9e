/*
 * Backs the place list. setData replaces the rows, addData appends a page, and the more and failed
 * flags decide whether one footer row follows the places. A failed footer retries through loadMore
 * when tapped, and place rows report the tapped PoiItem through onPoiClicked.
 */
package com.syvonix.mop.plugins.maps.location.poi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvonix.mop.plugins.maps.R
import com.syvonix.mop.plugins.maps.location.model.PoiItem

/**
 * Place rows, then a footer while more may follow ("loading") or after a page failed (tap to load
 * it again).
 */
class PoiListAdapter(
    private val loadMore: () -> Unit,
    private val onPoiClicked: (PoiItem) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val data = ArrayList<PoiItem>()
    private var more = false
    private var failed = false

    fun setData(list: List<PoiItem>?, hasMore: Boolean) {
        data.clear()
        addData(list, hasMore)
    }

    fun addData(list: List<PoiItem>?, hasMore: Boolean) {
        // A null list adds no rows but still updates the flags.
        list?.let { data.addAll(it) }
        more = hasMore
        // Any delivered page clears an earlier failure.
        failed = false
        notifyDataSetChanged()
    }

    /**
     * Returns false while the last page has failed, even if more pages are expected.
     */
    fun hasMore() = more && !failed

    fun onLoadMoreFailed() {
        failed = true
        notifyDataSetChanged()
    }

    /**
     * There is one footer row when more pages are expected or the last one failed; for example, 20
     * places with more pending gives 21 rows.
     */
    override fun getItemCount() = data.size + if (more || failed) 1 else 0

    override fun getItemViewType(position: Int) = if (position < data.size) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = if (viewType == 0) android.R.layout.simple_list_item_2 else android.R.layout.simple_list_item_1
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        val title = view.findViewById<TextView>(android.R.id.text1)!!
        if (position == data.size) {
            title.setText(if (failed) R.string.fin_mop_plugins_load_more_failed else R.string.fin_mop_plugins_loading)
            // Only the failed footer is clickable; the listener is cleared otherwise because
            // holders are reused.
            view.setOnClickListener(if (!failed) null else View.OnClickListener {
                // The flag is reset first so the footer shows loading again while loadMore runs.
                failed = false
                notifyDataSetChanged()
                loadMore()
            })
            return
        }
        val poi = data[position]
        title.text = when (poi.type) {
            0 -> view.context.getString(R.string.fin_mop_plugins_no_location)
            1 -> poi.city
            else -> poi.name
        }
        view.findViewById<TextView>(android.R.id.text2)!!.apply {
            text = poi.address
            // The address line shows only for places; the no-location and city-only rows hide it.
            visibility = if (poi.type == 2) View.VISIBLE else View.GONE
        }
        view.setOnClickListener { onPoiClicked(poi) }
    }
}
