// Stand-in routes for online admission: the public form's data (classes, student categories,
// streams, notes), the public multipart submission with photo and certificates, and the principal's paged,
// filtered list of applications. Computed from the tables classes, student_categories and admissions, in the
// JSON shape of the app's models (OnlineAdmissionModel with its nested StudentModel keys).
package stubs.backend

import com.google.gson.JsonObject
import java.time.LocalDate
import java.time.LocalDateTime

private const val ADMISSIONS_PER_PAGE = 10
// the religion ids the app's filter chips send (OnlineAdmission/StudentListFragment)
private val RELIGIONS = mapOf(1 to "Muslim", 2 to "Hindu", 3 to "Christian", 4 to "Buddhist", 5 to "Other", 6 to "Nil")
private val ADMISSION_FIELDS = listOf("vchr_student_name", "vchr_dob", "int_student_category_id", "vchr_guardian_is", "int_is_minor",
    "vchr_blood_group", "vchr_religion", "int_class_id", "vchr_stream", "vchr_caste", "vchr_aadhar", "vchr_student_mobile", "vchr_gender",
    "vchr_height", "vchr_weight", "vchr_temporary_address", "vchr_description", "vchr_annual_income", "vchr_permanent_address",
    "vchr_father_name", "vchr_father_occupation", "vchr_father_mobile", "vchr_mother_name", "vchr_mother_occupation", "vchr_mother_mobile",
    "vchr_guardian_name", "vchr_guardian_occupation", "vchr_guardian_email", "vchr_guardian_mobile", "vchr_guardian_relationship",
    "text_guardian_address", "vchr_previous_school", "vchr_tc_number", "date_tc_date", "vchr_recommended_person_name",
    "vchr_recommended_person_phone", "int_is_disabled", "has_sibling", "int_is_recommended")

fun SchoolBackend.admissionRoutes(r: Router) {
    r.get("/api/get-admission-datas") { _ ->
        mapOf("success" to true, "message" to "",
            "classes" to table("classes").map { c -> mapOf("pk_int_class_id" to c.int("id"), "vchr_class_name" to c.str("name"),
                "int_class_numeric" to c.int("numeric").toString(), "text_class_description" to c.str("description")) },
            "categories" to table("student_categories").map { mapOf("id" to it.int("id"), "vchr_student_category_name" to it.str("name")) },
            "description" to "Applications are reviewed by the principal; the school will contact you.",
            "streams" to listOf("Science", "Commerce", "Humanities"))
    }
    r.post("/api/online-admission") { q ->
        for (required in listOf("vchr_student_name", "vchr_dob", "vchr_guardian_name")) q.require(required)
        val photo = q.files["photo"] ?: throw HttpError(422, "The photo field is required.")
        val row = JsonObject()
        for (field in ADMISSION_FIELDS) q.param(field)?.let { row.addProperty(field, it) }
        row.addProperty("vchr_photo", storeUpload(photo))
        q.files["birth_certificate"]?.let { row.addProperty("vchr_birth_certificate", storeUpload(it)) }
        row.addProperty("created_at", LocalDateTime.now().withNano(0).toString().replace('T', ' '))
        insert("admissions", row)
        mapOf("success" to true, "message" to "Application submitted")
    }
    r.get("/api/auth/get-admission-list") { q ->
        q.user
        // the form sends the religion's id (StudentRegistrationActivity); 0 = any
        val religion = q.param("religion")?.toIntOrNull()?.takeIf { RELIGIONS.containsKey(it) }
        val caste = q.param("caste")?.takeIf { it.isNotBlank() }
        val classId = q.param("class_id")?.toIntOrNull()?.takeIf { it != 0 }    // the class chips' "All" sends 0
        val recommended = q.param("recommended")?.toIntOrNull()
        val today = q.param("today")?.toIntOrNull() == 1
        val found = table("admissions").filter { a ->
            (religion == null || a.str("vchr_religion")?.toIntOrNull() == religion) &&
                (caste == null || a.str("vchr_caste").equals(caste, true)) &&
                (classId == null || a.str("int_class_id")?.toIntOrNull() == classId) &&
                (recommended == null || a.str("int_is_recommended")?.toIntOrNull() == recommended) &&
                (!today || a.str("created_at").orEmpty().startsWith(LocalDate.now().toString()))
        }.sortedByDescending { it.int("id") }
        val page = q.param("page")?.toIntOrNull() ?: 1
        val last = maxOf(1, (found.size + ADMISSIONS_PER_PAGE - 1) / ADMISSIONS_PER_PAGE)
        mapOf("success" to true, "message" to "", "datas" to mapOf("current_page" to page, "last_page" to last,
            "per_page" to ADMISSIONS_PER_PAGE,
            "data" to found.drop((page - 1) * ADMISSIONS_PER_PAGE).take(ADMISSIONS_PER_PAGE).map { admissionJson(it) }))
    }
}

private fun SchoolBackend.admissionJson(a: JsonObject): Map<String, Any?> {
    val student = LinkedHashMap<String, Any?>()
    for ((k, v) in a.entrySet()) if (!v.isJsonNull) student[k] = v.asString
    val cls = a.str("int_class_id")?.toIntOrNull()?.let { row("classes", it) }
    student["vchr_religion"] = a.str("vchr_religion")?.toIntOrNull()?.let { RELIGIONS[it] } ?: a.str("vchr_religion")
    student["id"] = a.int("id"); student["vchr_admission_no"] = "APP-" + a.int("id")
    student["int_class_id"] = cls?.int("id") ?: 0; student["vchr_class_name"] = cls?.str("name")
    student["vchr_guardian_is"] = a.str("vchr_guardian_is")?.toIntOrNull() ?: 0
    student["int_student_category_id"] = a.str("int_student_category_id")?.toIntOrNull() ?: 0
    student["int_is_minor"] = a.str("int_is_minor")?.toIntOrNull() ?: 0
    return mapOf("id" to a.int("id"), "fk_int_student_id" to a.int("id"), "vchr_previous_school" to a.str("vchr_previous_school"),
        "vchr_progress_report" to null, "vchr_birth_certificate" to a.str("vchr_birth_certificate"),
        "vchr_tc_number" to a.str("vchr_tc_number"), "date_tc_date" to a.str("date_tc_date"),
        "int_is_recommended" to (a.str("int_is_recommended")?.toIntOrNull() ?: 0),
        "vchr_recommended_person_name" to a.str("vchr_recommended_person_name"),
        "vchr_recommended_person_phone" to a.str("vchr_recommended_person_phone"),
        "int_is_disabled" to (a.str("int_is_disabled")?.toIntOrNull() ?: 0), "text_note" to null, "date_interview_date" to null,
        "deleted_at" to null, "created_at" to a.str("created_at"), "updated_at" to a.str("created_at"),
        "student" to student, "vchr_stream" to a.str("vchr_stream"))
}
