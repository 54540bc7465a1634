create table if not exists DownloadCaches (url text, downloadtype text, filename text, downloadedfilesize text, totalfilesize text, downloadedfilename text, updatetime text)
