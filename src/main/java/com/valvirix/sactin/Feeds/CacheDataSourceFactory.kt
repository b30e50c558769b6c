/*
 * Builds each ExoPlayer DataSource so that it reads through one process-wide SimpleCache in
 * cacheDir/media, fetching misses from the network with the app's user agent and writing them into
 * that cache.
 */
package com.valvirix.sactin.Feeds

import android.content.Context

import com.google.android.exoplayer2.database.ExoDatabaseProvider
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.FileDataSource
import com.google.android.exoplayer2.upstream.cache.CacheDataSink
import com.google.android.exoplayer2.upstream.cache.CacheDataSource
import com.google.android.exoplayer2.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer2.upstream.cache.SimpleCache
import com.valvirix.sactin.Common.SMSUtils

import java.io.File

// Feed videos through a disk cache of [maxCacheSize] bytes, cached in pieces of at most [maxFileSize]
class CacheDataSourceFactory(private val context: Context, private val maxCacheSize: Long, private val maxFileSize: Long) :
    DataSource.Factory {

    companion object {
        /**
         * Shared by all instances, since ExoPlayer allows only one SimpleCache per folder; the
         * first factory's maxCacheSize sets the evictor for every later one.
         */
        private var cache: SimpleCache? = null
    }

    override fun createDataSource(): DataSource {
        val simpleCache = synchronized(CacheDataSourceFactory::class.java) {
            cache ?: SimpleCache(File(context.cacheDir, "media"), LeastRecentlyUsedCacheEvictor(maxCacheSize),
                ExoDatabaseProvider(context)).also { cache = it }
        }
        val upstream = DefaultDataSourceFactory(context, SMSUtils.getUserAgent(context, "Sactin_ExoPlayer")).createDataSource()
        // Blocks on a span that another reader is writing instead of bypassing the cache, and
        // falls back to the network when the cache fails.
        return CacheDataSource(simpleCache, upstream, FileDataSource(), CacheDataSink(simpleCache, maxFileSize),
            CacheDataSource.FLAG_BLOCK_ON_CACHE or CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR, null)
    }
}
