// Stand-in for the app's servers (wallpaper, avatar, search and live-wallpaper APIs, image and video hosts),
// reached as the JVM's HTTP proxy; answers from a small catalogue generated here.
package com.ixravo.stub

import com.google.gson.GsonBuilder
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.random.Random

private const val IMG = "img.stub.local"
private const val VIDEO = "video.stub.local"
private val COLOURS = listOf("红色" to 0xE53935, "橙色" to 0xFB8C00, "黄色" to 0xFDD835, "绿色" to 0x43A047, "蓝色" to 0x1E88E5, "紫色" to 0x8E24AA)

private class Cat(val id: String, val name: String, val ename: String)
private class Item(val id: String, val n: Int, val cat: Cat, k: Int) {
    val title = "${cat.name} $k"
    val tags = listOf(cat.name, cat.ename, COLOURS[n % COLOURS.size].first)
    val atime = 1_700_000_000L - n * 3600L
    fun matches(word: String) = word.isNotBlank() && (tags + title).any { it.contains(word.trim(), true) }
}

private fun cats(prefix: String, vararg names: String) =
    names.mapIndexed { i, s -> s.split(':').let { Cat("$prefix${i + 1}", it[0], it[1]) } }
private fun items(prefix: String, cats: List<Cat>, perCat: Int) =
    (1..cats.size * perCat).map { n -> Item("$prefix$n", n, cats[(n - 1) % cats.size], (n - 1) / cats.size + 1) }

private val wallCats = cats("wc", "风景:scenery", "动漫:anime", "萌宠:pets", "城市:city", "花卉:flowers")
private val walls = items("w", wallCats, 40)
private val headCats = cats("ac", "卡通:cartoon", "情侣:couple", "女生:girl", "男生:boy")
private val heads = items("a", headCats, 40)
private val videoCats = cats("vc", "自然:nature", "星空:stars", "海洋:ocean", "抽象:abstract")
private val videos = items("v", videoCats, 15)
private val known = (wallCats + headCats + videoCats).map { it.id }.toSet() + (walls + heads + videos).map { it.id }

private fun img(id: String, kind: String) = "http://$IMG/img/${id}_$kind.png"
private fun segments(v: Item) = 2 + v.n % 2
private fun wallNew(w: Item) = mapOf("_id" to w.id, "url" to img(w.id, "full"), "thumb" to img(w.id, "thumb"), "cid" to listOf(w.cat.id),
    "views" to w.n * 7, "store" to "", "uid" to "u1", "desc" to w.title, "atime" to w.atime)
private fun vertical(w: Item) = mapOf("id" to w.id, "img" to img(w.id, "full"), "thumb" to img(w.id, "thumb"), "preview" to img(w.id, "full"),
    "desc" to w.title, "tag" to w.tags, "cid" to listOf(w.cat.id), "atime" to w.atime, "views" to w.n * 7, "favs" to w.n)
private fun head(a: Item) = mapOf("id" to a.id, "thumb" to img(a.id, "thumb"), "url" to listOf(img(a.id, "full")), "name" to a.title,
    "desc" to a.title, "tag" to a.tags, "atime" to a.atime, "favs" to a.n, "view" to a.n * 5)
private fun video(v: Item) = mapOf("id" to v.id, "title" to v.title, "smallUrl" to img(v.id, "small"), "visitUrl" to img(v.id, "full"),
    "movUrl" to "http://$VIDEO/video/${v.id}.m3u8", "tags" to v.tags)

class StubServer private constructor(private val server: HttpServer, private val pool: ExecutorService) {
    val port: Int get() = server.address.port

    fun stop() { server.stop(0); pool.shutdownNow() }

    fun useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", port.toString())
    }

    companion object {
        private val gson = GsonBuilder().disableHtmlEscaping().create()

        fun start(port: Int = 0): StubServer {
            System.setProperty("java.awt.headless", "true")
            val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
            val pool = Executors.newCachedThreadPool { Thread(it).apply { isDaemon = true } }
            server.createContext("/") { handle(it) }
            server.executor = pool
            server.start()
            return StubServer(server, pool)
        }

        private fun handle(ex: HttpExchange) = try {
            val answer = try {
                val uri = ex.requestURI
                val host = (uri.host ?: ex.requestHeaders.getFirst("Host") ?: "").substringBefore(':')
                val query = uri.rawQuery.orEmpty().split('&').filter { '=' in it }
                    .associate { p -> p.split('=', limit = 2).let { dec(it[0]) to dec(it[1]) } }
                route(host, uri.rawPath, query)
            } catch (e: Exception) {
                e.printStackTrace()
                Triple(500, "text/plain", "error".toByteArray())
            } ?: Triple(404, "text/plain", "not found".toByteArray())
            ex.responseHeaders.add("Content-Type", answer.second)
            ex.sendResponseHeaders(answer.first, answer.third.size.toLong())
            ex.responseBody.write(answer.third)
        } finally {
            ex.close()
        }

        private fun dec(s: String) = URLDecoder.decode(s, Charsets.UTF_8)

        private fun json(body: Any) = Triple(200, "application/json; charset=utf-8", gson.toJson(body).toByteArray(Charsets.UTF_8))

        private fun route(host: String, path: String, q: Map<String, String>): Triple<Int, String, ByteArray>? {
            val skip = q["skip"]?.toIntOrNull() ?: 0
            val limit = q["limit"]?.toIntOrNull() ?: 30
            val pageSize = q["pageSize"]?.toIntOrNull() ?: 12
            val page = q["page"]?.toIntOrNull() ?: 1
            fun <T> List<T>.skipped() = drop(skip).take(limit)
            fun <T> List<T>.paged() = drop((page - 1).coerceAtLeast(0) * pageSize).take(pageSize)
            val res = { key: String, list: List<Any> -> json(mapOf("res" to mapOf(key to list))) }
            val data = { list: List<Any> -> json(mapOf("data" to mapOf("list" to list))) }
            val wallCat = Regex("/v1/vertical/category/([^/]+)/vertical").matchEntire(path)
            val search = Regex("/v1/search/vertical/resource/([^/]+)").matchEntire(path)
            return when {
                host == "service.avatar.adesk.com" && path == "/v1/avatar/category" ->
                    res("category", headCats.map { mapOf("_id" to it.id, "name" to it.name, "img" to img(it.id, "cover")) })
                host == "service.avatar.adesk.com" && path == "/v1/avatar/avatar" ->
                    res("avatar", heads.filter { q["cid"] == null || it.cat.id == q["cid"] }.skipped().map(::head))
                host == "ddmh.livehk.wsljf.com" && path == "/liveWallpaper/type.do" ->
                    data(videoCats.paged().map { mapOf("id" to it.id, "name" to it.name, "image" to img(it.id, "cover")) })
                host == "wallpaper-api.example" && path == "/liveWallpaper/list.do" -> data(when (val type = q["typeId"]) {
                    "1" -> videos.filter { it.n % 3 != 0 }
                    "2" -> videos
                    else -> videos.filter { it.cat.id == type }
                }.paged().map(::video))
                host == "service.store.dandanjiang.tv" && path == "/v1/wallpaper/category" -> res("data", wallCats.map {
                    mapOf("_id" to it.id, "name" to it.name, "ename" to it.ename, "cover" to img(it.id, "cover"), "desc" to it.name)
                })
                host == "service.store.dandanjiang.tv" && path == "/v1/wallpaper/resource" -> res("data", walls.skipped().map(::wallNew))
                host == "service.picasso.adesk.com" && wallCat != null ->
                    res("vertical", walls.filter { it.cat.id == dec(wallCat.groupValues[1]) }.skipped().map(::vertical))
                host == "service.picasso.adesk.com" && path == "/v1/push/keyword" ->
                    res("keyword", listOf(mapOf("items" to (wallCats.map { it.name } + COLOURS.map { it.first }).take(limit))))
                host == "so.picasso.adesk.com" && search != null ->
                    res("vertical", walls.filter { it.matches(dec(search.groupValues[1])) }.skipped().map(::vertical))
                host == IMG -> Regex("/img/(\\w+)_(thumb|full|cover|small)\\.png").matchEntire(path)
                    ?.takeIf { it.groupValues[1] in known }?.let { Triple(200, "image/png", png(it.groupValues[1], it.groupValues[2] == "full")) }
                host == VIDEO -> Regex("/video/(v\\d+)(?:_(\\d+)\\.ts|\\.m3u8)").matchEntire(path)?.let { m ->
                    val v = videos.find { it.id == m.groupValues[1] } ?: return null
                    val seg = m.groupValues[2].toIntOrNull()
                    when {
                        seg == null -> Triple(200, "application/vnd.apple.mpegurl", buildString {
                            append("#EXTM3U\n")
                            repeat(segments(v)) { append("#EXTINF:4.0,\n${v.id}_$it.ts\n") }
                            append("#EXT-X-ENDLIST\n")
                        }.toByteArray())
                        seg < segments(v) -> Triple(200, "video/mp2t", Random(v.n * 10 + seg).nextBytes(2048 + 512 * (v.n % 5) + 256 * seg))
                        else -> null
                    }
                }
                else -> null
            }
        }

        private fun png(id: String, big: Boolean): ByteArray {
            val n = id.dropWhile { !it.isDigit() }.toInt()
            val base = COLOURS[n % COLOURS.size].second
            val shade = 1 - (n / COLOURS.size % 4) * 0.15
            val rgb = listOf(16, 8, 0).fold(0) { acc, s -> (acc shl 8) or ((base shr s and 255) * shade).toInt() }
            val (w, h) = if (big) 240 to 400 else 120 to 200
            val image = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, w, h, IntArray(w * h) { rgb }, 0, w) }
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }
    }
}

fun main(args: Array<String>) {
    val server = StubServer.start(args.firstOrNull()?.toInt() ?: 8089)
    println("StubServer listening on 127.0.0.1:${server.port}")
}
