// Stand-in routes of the school backend for the teacher's and the librarian's homes (issue 18):
// the home banners (table "banners"; each image a path on this backend, answered as a full URL,
// as SliderAdapter loads it). The homes' other calls (notice board, staff and teacher details)
// are served by the notice and records routes.
package stubs.backend

fun SchoolBackend.staffHomeRoutes(r: Router) {
    r.get("/api/banner-image") { _ ->
        mapOf("success" to true, "message" to "", "data" to table("banners").map { b ->
            mapOf("image" to b.str("image")?.let { if (it.startsWith("/")) baseUrl + it else it })
        })
    }
}
