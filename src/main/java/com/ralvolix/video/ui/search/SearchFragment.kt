/*
 * Shows videos from the API in a list, filtered by a query the user types into a dialog, and lets
 * a tap open a video or start its download. Creating the view wires the adapter and listeners,
 * then loads the unfiltered list at once. The dialog, pull-to-refresh and that first load all go
 * through runSearch, which cancels any earlier search job before starting a new one and hands the
 * results to the adapter on the main thread.
 */
package com.ralvolix.video.ui.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.search.SearchBar
import com.ralvolix.video.R
import com.ralvolix.video.data.ApiClient
import com.ralvolix.video.data.Video
import com.ralvolix.video.ui.common.VideoAdapter
import com.ralvolix.video.ui.common.handleVideoTap
import com.ralvolix.video.util.Downloads

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SearchFragment : Fragment() {
    private lateinit var searchBar: SearchBar
    private lateinit var refresh: SwipeRefreshLayout
    private lateinit var recycler: RecyclerView
    private lateinit var emptyText: TextView
    private lateinit var adapter: VideoAdapter
    /**
     * Holds the latest search coroutine so a newer search can cancel it; it is null until the
     * first search runs.
     */
    private var searchJob: Job? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_search, container, false)
        searchBar = view.findViewById(R.id.searchBar)
        refresh = view.findViewById(R.id.refresh)
        recycler = view.findViewById(R.id.recycler)
        emptyText = view.findViewById(R.id.emptyText)

        adapter = VideoAdapter(::openVideo, ::downloadVideo)
        recycler.layoutManager = LinearLayoutManager(requireContext())
        recycler.adapter = adapter

        searchBar.setOnClickListener { showQueryDialog() }
        // Refresh reruns whatever query the search bar currently shows, so it keeps the last
        // confirmed filter.
        refresh.setOnRefreshListener { runSearch(searchBar.text.toString()) }
        // An empty query loads the latest videos without any filter.
        runSearch("")
        return view
    }

    private fun showQueryDialog() {
        val input = EditText(requireContext()).apply {
            setText(searchBar.text)
            hint = "Search videos"
        }
        MaterialAlertDialogBuilder(requireContext())
            .setTitle("Search")
            .setView(input)
            .setPositiveButton("Search") { _, _ ->
                val q = input.text.toString().trim()
                // The trimmed text is written back to the bar so later refreshes reuse it.
                searchBar.setText(q)
                runSearch(q)
            }
            .setNegativeButton("Cancel", null)
            .show()
    }

    private fun runSearch(query: String) {
        refresh.isRefreshing = true
        searchJob?.cancel()
        // Running in the view lifecycle scope means the job is cancelled when the view is
        // destroyed, before the main-thread update can touch it.
        searchJob = viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
            // debounce
            delay(150)
            // Any exception from the call becomes null, so a failure shows the same empty list and
            // message as having no results.
            val response = runCatching {
                if (query.isBlank()) ApiClient.api.listVideos("latest", 50)
                else ApiClient.api.listVideos("latest", 50, query)
            }.getOrNull()
            withContext(Dispatchers.Main) {
                refresh.isRefreshing = false
                val videos = response?.videos.orEmpty()
                adapter.submit(videos)
                // The message depends on the query but is only visible when the list is empty.
                emptyText.text = if (query.isBlank()) "No videos yet" else "No results"
                emptyText.visibility = if (videos.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    private fun openVideo(video: Video) = handleVideoTap(this, video)

    private fun downloadVideo(video: Video) {
        // The Boolean from enqueue picks the toast text.
        val ok = Downloads.enqueue(requireContext(), video)
        Toast.makeText(requireContext(), if (ok) "Download started" else "Download failed", Toast.LENGTH_SHORT).show()
    }
}
