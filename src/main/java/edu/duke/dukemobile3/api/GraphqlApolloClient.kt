package edu.duke.dukemobile3.api

import android.content.Context
import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.cache.http.ApolloHttpCache
import com.apollographql.apollo.cache.http.DiskLruHttpCacheStore
import edu.duke.dukemobile3.BuildConfig
import edu.duke.dukemobile3.oauth.OAuthService
import java.io.File
import okhttp3.OkHttpClient

/**
 * The Apollo clients of the campus GraphQL API: the public one with an HTTP cache in the caching
 * folder (for NETWORK_FIRST and CACHE_ONLY), and the signed-in one that sends the stored access token.
 */
object GraphqlApolloClient {
    /**
     * 10 MiB: 10 × 1024 × 1024 = 10,485,760 bytes.
     */
    private const val CACHE_SIZE = 10L * 1024 * 1024

    /**
     * Shared by both clients. newBuilder reuses its connection pool and dispatcher.
     */
    private val okHttpClient = OkHttpClient()
    private var client: ApolloClient? = null
    private var clientCachingDir: File? = null

    @Synchronized
    fun getGraphqlApolloClient(cachingDir: File?): ApolloClient? {
        // One client per caching folder: the disk cache must have a single owner.
        if (client == null || cachingDir != clientCachingDir) {
            val builder = ApolloClient.builder()
                .serverUrl(BuildConfig.GQL_BASE_URL)
                .okHttpClient(okHttpClient)
            // A null folder gives a client with no HTTP cache, so CACHE_ONLY requests find nothing
            // cached.
            if (cachingDir != null) {
                builder.httpCache(ApolloHttpCache(DiskLruHttpCacheStore(File(cachingDir, "apollo-http-cache"), CACHE_SIZE)))
            }
            client = builder.build()
            clientCachingDir = cachingDir
        }
        return client
    }

    fun getGraphqlAuthApolloClient(context: Context): ApolloClient? {
        val oAuthService = OAuthService.newInstance(context)
        val authOkHttpClient = okHttpClient.newBuilder()
            .addInterceptor { chain ->
                val request = chain.request().newBuilder()
                // The token is read on every request, so a new token is sent without rebuilding
                // the client. With no token the request goes out without an Authorization header.
                oAuthService.getAccessToken()?.let { token ->
                    request.header("Authorization", "Bearer $token")
                }
                chain.proceed(request.build())
            }
            .build()
        // A new client on every call, with no HTTP cache.
        return ApolloClient.builder()
            .serverUrl(BuildConfig.GQL_AUTH_URL)
            .okHttpClient(authOkHttpClient)
            .build()
    }
}
