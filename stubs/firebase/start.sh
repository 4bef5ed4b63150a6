#!/usr/bin/env bash
# Firebase server stand-in: serves seed.json with firebase-server on localhost (127.0.0.1):${PORT:-5000}.
set -euo pipefail
cd "$(dirname "$0")"
[ -d node_modules/firebase-server ] || npm ci --no-audit --no-fund
exec node node_modules/.bin/firebase-server -p "${PORT:-5000}" -a 127.0.0.1 -f seed.json
