/*
 * Binds a list of Video items to item_video rows in a RecyclerView. submit replaces the whole
 * backing list and rebinds every row, and each holder fills its title, meta line, optional expiry
 * and optional duration, then loads the thumbnail with Glide. Taps are not handled here but passed
 * to the constructor callbacks. The showExpiry and showDuration flags apply to every row of one
 * adapter.
 */
package com.ralvolix.video.ui.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ralvolix.video.R
import com.ralvolix.video.data.Video
import com.ralvolix.video.data.thumbnailUrl
import com.ralvolix.video.util.TimeLeft
import java.util.Locale

class VideoAdapter(
    private val onVideoClick: (Video) -> Unit,
    private val onDownloadClick: (Video) -> Unit = {},
    private val showExpiry: Boolean = true,
    private val showDuration: Boolean = false
) : RecyclerView.Adapter<VideoAdapter.VideoViewHolder>() {

    private val items = mutableListOf<Video>()

    // Copies the given videos into the adapter's own list, so later changes to the caller's list
    // do not show until submit is called again.
    fun submit(videos: List<Video>) {
        items.clear()
        items.addAll(videos)
        notifyDataSetChanged()
    }

    // Has no bounds check, so a position outside 0 until getItemCount throws.
    fun getItem(position: Int): Video = items[position]

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false)
        return VideoViewHolder(v)
    }

    override fun onBindViewHolder(holder: VideoViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    inner class VideoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val thumbnail: ImageView = view.findViewById(R.id.thumb)
        private val title: TextView = view.findViewById(R.id.title)
        private val meta: TextView = view.findViewById(R.id.meta)
        private val expiry: TextView = view.findViewById(R.id.expiry)
        private val durationOverlay: TextView = view.findViewById(R.id.duration)
        private val btnWatch: Button = view.findViewById(R.id.btnWatch)
        private val btnDownload: Button = view.findViewById(R.id.btnDownload)

        fun bind(video: Video) {
            title.text = video.title
            // A blank category is shown as "Video".
            val cat = if (video.category.isNotBlank()) video.category else "Video"
            // Locale.US keeps the number formatting fixed whatever the device locale.
            meta.text = String.format(
                Locale.US, "%s · %d views · %s",
                cat, video.views, TimeLeft.formatUpload(video.uploadDate)
            )
            // The text is cleared rather than left alone, because holders are reused and would
            // otherwise keep an earlier row's expiry.
            expiry.text = if (showExpiry) TimeLeft.untilExpiry(video.expiryDate) else ""

            // Show the video duration (e.g. "5:54") over the thumbnail when enabled.
            durationOverlay.visibility = if (showDuration && video.duration > 0) View.VISIBLE else View.GONE
            // The duration is converted with toInt before formatting, and the text is set only
            // when the overlay is shown.
            if (showDuration && video.duration > 0) {
                durationOverlay.text = formatDuration(video.duration.toInt())
            }

            // Because the request targets the thumbnail view, a recycled holder's earlier load is
            // replaced, and the placeholder colour shows until the image arrives.
            Glide.with(thumbnail)
                .load(video.thumbnailUrl())
                .placeholder(R.color.surface)
                .centerCrop()
                .into(thumbnail)

            // A tap on the row or on Watch both call onVideoClick; Download calls onDownloadClick,
            // which does nothing by default.
            itemView.setOnClickListener { onVideoClick(video) }
            btnWatch.setOnClickListener { onVideoClick(video) }
            btnDownload.setOnClickListener { onDownloadClick(video) }
        }
    }

    // For example, 354 s gives h 0, m 5, s 54, so "5:54", while 3725 s gives "1:02:05"; minutes
    // are zero-padded only when hours are shown.
    private fun formatDuration(sec: Int): String {
        val h = sec / 3600
        val m = (sec % 3600) / 60
        val s = sec % 60
        return if (h > 0) String.format(Locale.US, "%d:%02d:%02d", h, m, s)
        else String.format(Locale.US, "%d:%02d", m, s)
    }
}
