-- The project's own XMPP server config (Debian's prosody 0.12) for local runs and tests: host im.example on
-- 127.0.0.1:5222, no encryption, in-band registration. PROSODY_DIR (must exist) holds the data and pid file.
local dir = os.getenv("PROSODY_DIR") or "/tmp/prosody-meet"
run_as_root = true
pidfile = dir .. "/prosody.pid"
data_path = dir
interfaces = { "127.0.0.1" }
c2s_interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
modules_disabled = { "s2s" }
modules_enabled = { "roster", "saslauth", "disco", "register", "ping", "posix" }
c2s_require_encryption = false
allow_registration = true
authentication = "internal_hashed"
certificates = dir

VirtualHost "im.example"
