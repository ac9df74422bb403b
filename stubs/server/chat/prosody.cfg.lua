-- Prosody (Debian's) for the chat test: the app's XMPP hosts chat.example and im.example, served on
-- loopback with TLS required. backend/ChatServer.java starts it with CHAT_DIR set to a folder of the
-- run, where it finds the self-signed certificate made in the run and keeps its data.
local dir = os.getenv("CHAT_DIR")
run_as_root = true
pidfile = dir .. "/prosody.pid"
data_path = dir .. "/data"
log = { info = dir .. "/prosody.log" }
admin_socket = dir .. "/admin.sock"
certificates = dir
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
c2s_require_encryption = true
authentication = "internal_plain"
modules_enabled = { "roster", "saslauth", "tls", "disco", "ping", "presence", "message", "iq", "admin_shell", "admin_socket" }
modules_disabled = { "s2s" }
ssl = { certificate = dir .. "/chat.crt", key = dir .. "/chat.key" }
VirtualHost "chat.example"
VirtualHost "im.example"
