#!/usr/bin/env bash
# Instala e inicia o Firebird 3 (localhost:3050, SYSDBA/masterkey) e cria RDL250DB.FDB
# com db/schema.sql na pasta atual, a pasta de onde o programa é iniciado.
set -e
command -v isql-fb > /dev/null || { apt-get update && DEBIAN_FRONTEND=noninteractive apt-get install -y firebird3.0-server; }
no_ar() { (exec 3<> /dev/tcp/127.0.0.1/3050) 2> /dev/null; }
if ! no_ar; then
    mkdir -p /run/firebird3.0
    /usr/sbin/fbguard -daemon -forever
    for i in $(seq 30); do no_ar && break; sleep 1; done
fi
. /etc/firebird/3.0/SYSDBA.password
gsec -user sysdba -password "$ISC_PASSWORD" -modify sysdba -pw masterkey 2> /dev/null || true
if [ ! -f RDL250DB.FDB ]; then
    (echo "CREATE DATABASE 'localhost:$PWD/RDL250DB.FDB' USER 'SYSDBA' PASSWORD 'masterkey';"
     cat "$(dirname "$0")/schema.sql") | isql-fb -q
fi
