#!/usr/bin/env bash
# Starts the replacement server (stubs/server) on https://127.0.0.77:443 for guardservice.example,
# its eu./us. hosts and maps.googleapis.com. Port 443 needs root. The pom's keytool step makes its
# key store (target/stub) and Maven finds Gson; then Java runs the one source file. Ctrl-C stops it.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q antrun:run@stub-keystore dependency:build-classpath -DincludeArtifactIds=gson \
    -Dmdep.outputFile=target/stub/gson.classpath
exec java -cp "$(cat target/stub/gson.classpath)" \
    -Dstubserver.keystore=target/stub/stub.p12 -Dstubserver.seed=stubs/server-seed.json \
    stubs/server/com/mm/neopanicguard/stubserver/StubServer.java
