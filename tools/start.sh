#!/usr/bin/env bash
# Starts a console of the project in Robolectric, reading lines from standard input:
#   tools/start.sh              the app: MainActivity, with a console that plays the Flutter side
#   tools/start.sh CLASS        another console or example under src/test/java, by class name
set -euo pipefail
cd "$(dirname "$0")/.."
export JAVA_HOME=${JAVA_HOME:-/usr/lib/jvm/temurin-25-jdk-amd64}
mvn -B -ntp -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt </dev/null >&2
exec "$JAVA_HOME/bin/java" -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
  --enable-native-access=ALL-UNNAMED -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  org.junit.runner.JUnitCore "${1:-com.raltetix.news.xinyu.AppConsole}"
