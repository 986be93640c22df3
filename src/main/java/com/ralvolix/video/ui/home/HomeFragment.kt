/*
 * Shows a pull-to-refresh list of videos fetched from ApiClient, requesting the "latest" 50. A
 * load runs once when the view is created and again on each pull. Each result replaces the
 * adapter's contents and shows or hides an empty message. List rows call back into this fragment
 * to open a video or queue its download.
 */
package com.ralvolix.video.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ralvolix.video.R
import com.ralvolix.video.data.ApiClient
import com.ralvolix.video.data.Video
import com.ralvolix.video.ui.common.VideoAdapter
import com.ralvolix.video.ui.common.handleVideoTap
import com.ralvolix.video.util.Downloads
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class HomeFragment : Fragment() {

    private lateinit var refresh: SwipeRefreshLayout
    private lateinit var recycler: RecyclerView
    private lateinit var emptyText: TextView
    private lateinit var adapter: VideoAdapter

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val v = inflater.inflate(R.layout.fragment_home, container, false)
        refresh = v.findViewById(R.id.refresh)
        recycler = v.findViewById(R.id.recycler)
        emptyText = v.findViewById(R.id.emptyText)

        // Row taps go to openVideo, and download actions go to downloadVideo.
        adapter = VideoAdapter(::openVideo, ::downloadVideo)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter

        refresh.setOnRefreshListener { load() }
        load()
        return v
    }

    private fun load() {
        refresh.isRefreshing = true
        // The coroutine is tied to the view lifecycle, so it is cancelled if the view is destroyed
        // first. The request runs off the main thread.
        viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // Any failure is treated as an empty result
            val response = try { ApiClient.api.listVideos("latest", 50) } catch (_: Throwable) { null }
            // Views must only be touched on the main thread, so the spinner and list updates
            // switch back here.
            withContext(Dispatchers.Main) {
                refresh.isRefreshing = false
                val videos = response?.videos ?: emptyList()
                adapter.submit(videos)
                // A failed request and an empty list both show the empty message.
                emptyText.visibility = if (videos.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    private fun openVideo(video: Video) = handleVideoTap(this, video)

    private fun downloadVideo(video: Video) {
        // The toast's text depends only on the boolean that enqueue returns.
        val ok = Downloads.enqueue(requireContext(), video)
        Toast.makeText(requireContext(),
            if (ok) "Download started" else "Download failed",
            Toast.LENGTH_SHORT).show()
    }
}
