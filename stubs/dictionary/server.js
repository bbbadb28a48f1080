// Stand-in for the dictionary web service the app queries (it cannot be reached from here). It answers
// the service's JSON for GET /gapi/translate?from=eng&dest=<lang>&phrase=<word>: "result", "tuc" (each
// with "phrase" and "meanings") and "examples" (each with "first" and "second"), looked up in
// data/<lang>.json; an unknown word gives an empty "tuc", and a language with no data file is a bad
// request, answered with "result": "error". GET /get_audios1.php?q=<word>
// sends audio/<word>.mp3, the word's pronunciation, or 404.
const http = require('http');
const fs = require('fs');
const path = require('path');

const PORT = Number(process.env.DICT_PORT || 1338);

function lookup(dest, phrase) {
  const file = path.join(__dirname, 'data', `${path.basename(dest || '')}.json`);
  if (!fs.existsSync(file)) return { result: 'error', phrase, dest };
  const words = JSON.parse(fs.readFileSync(file, 'utf8'));
  const entry = Object.prototype.hasOwnProperty.call(words, phrase) ? words[phrase] : null;
  const tuc = entry ? entry.phrases.map((text, i) => ({
    phrase: { text, language: dest },
    meanings: i === 0 ? entry.meanings.map((m) => ({ language: 'en', text: m })) : [],
  })) : [];
  const examples = entry ? entry.examples.map(([first, second]) => ({ first, second })) : [];
  return { result: 'ok', tuc, phrase, from: 'eng', dest, examples };
}

http.createServer((req, res) => {
  const url = new URL(req.url, `http://${req.headers.host}`);
  if (url.pathname === '/gapi/translate') {
    const body = JSON.stringify(lookup(url.searchParams.get('dest'), url.searchParams.get('phrase') || ''));
    res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(body);
  } else if (url.pathname === '/get_audios1.php') {
    const word = (url.searchParams.get('q') || '').replace(/\+/g, ' ').toLowerCase();
    const file = path.join(__dirname, 'audio', `${path.basename(word)}.mp3`);
    if (!fs.existsSync(file)) {
      res.writeHead(404);
      res.end();
      return;
    }
    res.writeHead(200, { 'Content-Type': 'audio/mpeg' });
    fs.createReadStream(file).pipe(res);
  } else {
    res.writeHead(404);
    res.end();
  }
}).listen(PORT, '127.0.0.1', () => console.log(`dictionary up on http://127.0.0.1:${PORT}`));
