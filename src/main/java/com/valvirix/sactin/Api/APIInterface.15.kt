package com.valvirix.sactin.Api

import com.valvirix.sactin.Library.BookIssueModel
import com.valvirix.sactin.Library.Librarian.LibraryBookModel
import com.valvirix.sactin.Library.Librarian.PaginatedLibraryBookModel
import com.valvirix.sactin.Library.Librarian.PaginatedLibraryMemberModel
import com.valvirix.sactin.Library.Librarian.Staff.StaffModel
import com.valvirix.sactin.Library.PaginatedBookIssueModel
import com.valvirix.sactin.Quiz.QuizResultModel

import java.util.ArrayList

// Response wrapper models for quiz, library, book issue and staff API calls.
interface APIInterface {

    class Model {
        data class GetQuizResult(
            val success: Boolean,
            val data: ArrayList<QuizResultModel>,
            val message: String
        )

        data class GetLibrarianBookListResult(
            val success: Boolean,
            val data: PaginatedLibraryBookModel,
            val message: String
        )

        data class BookIssueResult(
            val success: Boolean,
            val message: String
        )

        data class ManageBookIssueResult(
            val success: Boolean,
            val message: String
        )

        data class GetIssuedResult(
            val success: Boolean,
            val data: PaginatedBookIssueModel,
            val message: String
        )

        data class GetIsbnResult(
            val success: Boolean,
            val data: LibraryBookModel,
            val message: String
        )

        data class GetLibraryMembers(
            val success: Boolean,
            val data: PaginatedLibraryMemberModel,
            val message: String
        )

        data class GetBookIssuedResult(
            val success: Boolean,
            val data: ArrayList<BookIssueModel>,
            val message: String
        )

        data class GetMemberIssuedResult(
            val success: Boolean,
            val data: ArrayList<BookIssueModel>,
            val message: String
        )

        data class StaffDetailsResult(
            val success: Boolean,
            val data: StaffModel,
            val message: String
        )

    }
}
