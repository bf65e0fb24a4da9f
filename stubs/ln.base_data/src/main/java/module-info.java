// Stand-in for the maker's ln.base_data: ln.xml requires it but calls nothing of it.
module ln.base_data {
}
