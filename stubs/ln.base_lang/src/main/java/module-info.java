// Stand-in for the maker's ln.base_lang: ln.xml requires it but calls nothing of it.
module ln.base_lang {
}
