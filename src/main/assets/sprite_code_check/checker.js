// Sprite's code checker page. The app hands it {source, path} through
// window.spriteCheckStart and takes the JSON result through SpriteCheckResult.postMessage.
// JSON is parsed, JavaScript is compiled without running it; other kinds are only read.
(function () {
  "use strict";
  var stopped = false;

  function stripJsonComments(text) {
    var out = "", i = 0, inString = false;
    while (i < text.length) {
      var c = text[i], next = text[i + 1];
      if (inString) {
        out += c;
        if (c === "\\") { out += next || ""; i += 2; continue; }
        if (c === "\"") inString = false;
        i++;
      } else if (c === "\"") { inString = true; out += c; i++; }
      else if (c === "/" && next === "/") { while (i < text.length && text[i] !== "\n") i++; }
      else if (c === "/" && next === "*") { i += 2; while (i < text.length && !(text[i] === "*" && text[i + 1] === "/")) { out += text[i] === "\n" ? "\n" : " "; i++; } i += 2; }
      else { out += c; i++; }
    }
    return out;
  }

  // A "position N" is a character offset into the parsed text: its line is counted there.
  function lineOf(message, text) {
    var m = /line (\d+)/i.exec(message);
    if (m) return Number(m[1]);
    m = /position (\d+)/i.exec(message);
    return m ? text.slice(0, Number(m[1])).split("\n").length : null;
  }

  function check(request) {
    var path = String(request.path || ""), source = String(request.source || "");
    var ext = (/\.([A-Za-z]+)$/.exec(path) || [, ""])[1].toLowerCase();
    var diagnostics = [];
    var checked = true, parsed = source;
    try {
      if (ext === "json") {
        JSON.parse(source);
      } else if (ext === "jsonc") {
        JSON.parse(parsed = stripJsonComments(source));
      } else if (ext === "js" || ext === "cjs") {
        new Function(source);
      } else if (ext === "mjs") {
        // Module syntax cannot compile as a function body: import/export lines are left out.
        new Function(source.replace(/^\s*(import|export)\b.*$/gm, ""));
      } else {
        checked = false;
      }
    } catch (e) {
      diagnostics.push({ severity: "error", message: String(e && e.message || e), line: lineOf(String(e && e.message || ""), parsed) });
    }
    return { ok: diagnostics.length === 0, path: path, checked: checked, diagnostics: diagnostics };
  }

  window.spriteCheckStart = function (request) {
    if (stopped) return;
    SpriteCheckResult.postMessage(JSON.stringify(check(request)));
  };
  window.spriteCheckStop = function () { stopped = true; };
  SpriteCheckResult.ready();
})();
