package com.valvirix.sactin.Api

import com.valvirix.sactin.Feeds.PaginatedFeedsModel
import com.valvirix.sactin.Library.PaginatedBookIssueModel
import com.valvirix.sactin.Models.GroupModel
import com.valvirix.sactin.VisitorRecord.VisitorModel
import java.util.ArrayList

// The nested Model class holds the result classes that wrap the responses
// of the API calls for orders, groups, feeds, visitors and books.
interface APIInterface {

    class Model {
        data class GenerateOrderIDResult(
            val status: String,
            val orderID: String,
            val message: String,
            val paymentIds: String
        )

        data class GroupListResult(
            val success: Boolean,
            val data: List<GroupModel>,
            val message: String
        )

        data class CreateFeedResult(
            val success: Boolean,
            val message: String,
            val data: Int
        )

        data class GetFeedResult(
            val success: Boolean,
            val data: PaginatedFeedsModel,
            val message: String
        )
        data class GetVisitorsResult(
            val success: Boolean,
            val data: ArrayList<VisitorModel>,
            val message: String
        )

        data class CreateVisitorsResult(
            val success: Boolean,
            val data: ArrayList<VisitorModel>,
            val message: String
        )
        data class GetBookListResult(
            val success: Boolean,
            val data: PaginatedBookIssueModel,
            val message: String
        )
        data class GetIssuedBookListResult(
            val success: Boolean,
            val data: PaginatedBookIssueModel,
            val message: String
        )
        data class GetReturnedBookListResult(
            val success: Boolean,
            val data: PaginatedBookIssueModel,
            val message: String
        )
    }
}
