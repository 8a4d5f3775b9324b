#!/usr/bin/env bash
# Starts the MariaDB server behind the replacement server (stubs/server) and loads schema.sql fresh.
# MEETYOU_DB_PORT (default 3306) and MEETYOU_DB_DIR (default /tmp/meetyou-db-<port>) choose the server,
# so several can run at once. The replacement connects over TCP as meetyou/meetyou.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
port=${MEETYOU_DB_PORT:-3306}
dir=${MEETYOU_DB_DIR:-/tmp/meetyou-db-$port}
me=$(id -un)
sudo=""; [ "$me" = root ] || sudo="sudo"
if [ ! -x /usr/sbin/mariadbd ]; then
	$sudo apt-get update -qq
	DEBIAN_FRONTEND=noninteractive $sudo apt-get install -y -qq mariadb-server
fi
user=$me; [ "$me" = root ] && user=mysql
sql() { mariadb --no-defaults --socket="$dir/sock" -u"$me" --default-character-set=utf8mb4 "$@"; }
if ! sql -e "select 1" >/dev/null 2>&1; then
	if [ ! -d "$dir/mysql" ]; then
		mkdir -p "$dir" && chown "$user" "$dir"
		mariadb-install-db --no-defaults --user="$user" --datadir="$dir" --skip-test-db >"$dir/install.log"
	fi
	nohup /usr/sbin/mariadbd --no-defaults --user="$user" --datadir="$dir" --socket="$dir/sock" \
		--port="$port" --bind-address=127.0.0.1 --skip-name-resolve --pid-file="$dir/pid" \
		--log-error="$dir/error.log" >/dev/null 2>&1 &
	for i in $(seq 60); do sql -e "select 1" >/dev/null 2>&1 && break; sleep 0.5; done
fi
sql < "$here/schema.sql"
sql -e "CREATE USER IF NOT EXISTS 'meetyou'@'%' IDENTIFIED BY 'meetyou'; GRANT ALL ON MY_MeetYou.* TO 'meetyou'@'%';"
echo "MariaDB on 127.0.0.1:$port ($dir), database MY_MeetYou loaded"
