package com.valvirix.sactin.Library.Librarian

// A category chip of the librarian's book list (LibrarianBookListFragment); id null = all books
data class BookCategoryModel(val id: Int?, val title: String, var is_selected: Boolean)
