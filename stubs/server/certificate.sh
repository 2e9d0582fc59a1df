#!/usr/bin/env bash
# Stand-in for the news site's certificate, run by Maven in generate-test-resources: a self-signed
# key and certificate for the app's hosts (stubs/hosts) in target/news-server.p12. NewsServer serves
# HTTPS with it, and the tests' JVM trusts it (pom.xml's argLine names it as key and trust store).
set -euo pipefail
cd "$(dirname "$0")/../.."
[ -f target/news-server.p12 ] && exit 0
mkdir -p target
keytool -genkeypair -keystore target/news-server.p12 -storetype PKCS12 -storepass news-server -alias news-server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname CN=news.example -ext SAN=dns:m.news.example,dns:www.news.example
