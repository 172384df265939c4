// Stand-in for the socket.io server of ChatBoxActivity and WordCrackActivity (the code's default
// http://192.168.2.10:3000), on npm's socket.io. It listens on this machine's 127.0.0.1:3000.
// "chat message": relayed to every client. "status": a WordCrack game state, sent to every client,
// the sender too. "query": a WordCrack game state, answered to the sender with a "queryresult"
// holding the board as four rows of letters.
const http = require('http');
const { Server } = require('socket.io');

const server = http.createServer();
const io = new Server(server);

io.on('connection', (socket) => {
  socket.on('chat message', (message) => io.emit('chat message', message));
  socket.on('status', (status) => io.emit('status', status));
  socket.on('query', (query) => {
    let result;
    try {
      const board = JSON.parse(query).board;
      result = { rows: [0, 4, 8, 12].map((i) => board.slice(i, i + 4).join('')) };
    } catch (e) {
      result = { error: e.message };
    }
    socket.emit('queryresult', JSON.stringify(result));
  });
});

server.listen(3000, '127.0.0.1', () => console.log('socket.io stand-in on 127.0.0.1:3000'));
