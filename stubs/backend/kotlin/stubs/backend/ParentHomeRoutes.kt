// The parent's home (issue 18): the banner images of the home sliders, from the table "banners"
// (image = a key in the S3-style storage, served at <base>/storage/sactin-files/<key>). The children
// the home lists come from /api/auth/parent/student-list (RecordsRoutes.kt).
package stubs.backend

fun SchoolBackend.parentHomeRoutes(r: Router) {
    r.get("/api/banner-image") { _ ->
        mapOf("success" to true, "message" to "Banners",
            "data" to table("banners").map { mapOf("id" to it.int("id"), "image" to "$baseUrl/storage/sactin-files/" + it.str("image")) })
    }
}
