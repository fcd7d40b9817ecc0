#!/usr/bin/env bash
# Starts the app under Robolectric (its host here): builds if needed, launches MainApplication and MainActivity
# with the real manifest (with a URL given, as the VIEW intent Android would deliver), runs the main looper,
# prints the page stack and the top page's texts, and writes a PNG of the window.
# Usage: tools/start.sh [URL] [PNG path, default target/start.png]
set -e
cd "$(dirname "$0")/.."
mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false \
  -Dstart.url="${1:-}" -Dstart.png="${2:-target/start.png}"
